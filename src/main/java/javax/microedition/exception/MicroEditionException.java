/*
 * Checked exception holding no message or cause, told apart only by its type.
 */
package javax.microedition.exception;

//通用异常类
public class MicroEditionException extends Exception {

	public MicroEditionException(){
		super();
	}
}
