package ir.melvono.baham.enums;

/** The "b_type" extra of the XMPP block broadcast. */
public enum BlockAction {
    Block, UnBlock
}
