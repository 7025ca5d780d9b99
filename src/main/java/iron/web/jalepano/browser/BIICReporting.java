package iron.web.jalepano.browser;

/**
 * The reporting type that Base642 is built with; its assertion status switches Base642's output
 * size check on or off.
 */
class BIICReporting {
}
