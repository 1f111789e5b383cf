// Stand-in for a hidden runtime type: the base of function objects, built with their argument count.
package a.a.b.b;

public abstract class h {

    public h(int arity) {
    }
}
