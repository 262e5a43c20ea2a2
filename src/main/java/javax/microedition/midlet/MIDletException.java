package javax.microedition.midlet;

/**
 * Exception
 */
@SuppressWarnings("serial")
public class MIDletException extends Exception {
	
}
