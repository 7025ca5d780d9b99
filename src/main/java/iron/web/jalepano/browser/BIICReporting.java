package iron.web.jalepano.browser;

/**
 * The reporting type that Base64Utils is built with; its assertion status switches Base64Utils'
 * output size check on or off.
 */
class BIICReporting {
}
