// Stand-in for the Play-services sign-in client (SignInClientImpl): only a type argument.
package b.c.b.a.j.b;

public class a_2 {
}
