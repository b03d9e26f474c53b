// Stands in for the obfuscated analytics library's property exception, kept under its name (no registry serves it).
package b.a;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
