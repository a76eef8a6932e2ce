// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.TapsellShowOptions, which no package registry
// serves.
package ir.tapsell.sdk;

public class TapsellShowOptions {
    private boolean backDisabled;

    public void setBackDisabled(boolean backDisabled) {
        this.backDisabled = backDisabled;
    }
}
