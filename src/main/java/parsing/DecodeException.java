package parsing;

/**
 * Thrown when stored bytes or text can't be decoded into what they should hold.
 */
public class DecodeException extends Exception
{
    public DecodeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
