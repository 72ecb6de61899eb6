/*
 * A checked exception, with or without a message.
 */
package enrichment;

public class EnrichmentException extends Exception{
    public EnrichmentException() {}
        
    public EnrichmentException(String message) {
            super(message);
    }

}
