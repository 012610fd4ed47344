/*
 * Declares a status-plus-object callback, with a nested class whose three-argument CallbackJump
 * does nothing.
 */
package be.solvifen.mailsousin.base;

public interface JObjectCallback {
	abstract public void CallbackJump(int nowStatus,Object oob);

	public class JObjectCallback2So {
		public JObjectCallback2So(){
		}
		public void CallbackJump(int nowStatus, String sparemessage ,Object oob) {
		}
	}
}
