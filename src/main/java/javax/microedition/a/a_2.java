package javax.microedition.a;

//通用异常类
public class a_2 extends Exception {

	/**
	 * This is the only constructor, so instances carry neither a message nor a cause.
	 */
	public a_2(){
		super();
	}
}
