/*
 * Declares a public final class with no fields or methods.
 */
package iron.web.jalepano.browser;

public final class ResourceHolder {
}
