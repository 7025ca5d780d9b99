package iron.web.jalepano.browser;

/**
 * Creates a URL holder
 */

public class UrlHolder { 

    /**
     * Set once in the constructor and never changed; null is not checked.
     */
    private String url;

    /**
     * Creates a new UrlHolder
     * @param url 	The URL
     */
    public UrlHolder(String url) {
        this.url = url;
    }
    
    /**
     * gets this Url
     * @return	This Url
     */
    public String getUrl() {
        return url;
    }
}
