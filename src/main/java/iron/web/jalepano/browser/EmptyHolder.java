/*
 * Declares an empty package-private class with no fields or methods.
 */
package iron.web.jalepano.browser;

class EmptyHolder {

}
