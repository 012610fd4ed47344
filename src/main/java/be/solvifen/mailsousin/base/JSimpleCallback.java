/*
 * Declares one-method callbacks taking an int status, a String or an Object. JSimpleCallback2 is a
 * no-op implementation that keeps one caller-supplied object in m_HolderObject.
 */
package be.solvifen.mailsousin.base;

public interface JSimpleCallback {
	abstract public void CallbackJump(int nowStatus);

	public interface JSimpleCallbackString {
		abstract public void CallbackJump(String sparemessage);
	}

	public interface JSimpleCallbackObject {
		abstract public void CallbackJump(Object oob);
	}

	public class JSimpleCallback2
		implements JSimpleCallback {
		public JSimpleCallback2( Object pHolderObject ){
			m_HolderObject = pHolderObject;
		}
		@Override
		public void CallbackJump(int nowStatus) {
		}
		public Object m_HolderObject = null;
	}
}
