/*
 * Single-method callback type. ApplyContinuation keeps one in its callback field.
 */
package continuation;

public interface Resolver {
    public Object resolve(Y1.k_2 request, s3.c_2 completion);
}
