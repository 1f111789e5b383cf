// Stand-in for a hidden runtime type: only the shared value that NoOp returns.
package a.a;

public final class h {

    public static final h a = new h();

    private h() {
    }
}
