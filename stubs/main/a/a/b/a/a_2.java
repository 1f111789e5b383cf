// Stand-in for a hidden runtime type: a function of no arguments.
package a.a.b.a;

public interface a_2 {

    Object a();
}
