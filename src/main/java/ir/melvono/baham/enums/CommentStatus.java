/*
 * Maps each comment setting to a string code: DisableComment gives "2" and EnableComments gives
 * "3".
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum CommentStatus
    {
        DisableComment("2"),
        EnableComments("3");
        private final String value;

        private CommentStatus(String value) {this.value = value;}

        public String getValue() {return this.value;}
    }
