/*
 * Singleton that hands each received frame, or each connection change from SocketClient, to every
 * registered listener. One MsgEvent is built per input and shared by all listeners, and each
 * listener runs on its own new thread, so call order is not fixed and a slow listener does not
 * stall the receive loop.
 */
package com.cylaria.api.socket;

import com.cylaria.api.event.ConnMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgRecive {
	private MsgRecive(){
		
	}
	private static MsgRecive _instance = null;
	public static synchronized MsgRecive getInstance()
	{
		if (_instance == null)
		{
			_instance = new MsgRecive();
		}
		return _instance;
	}
	/**
	 * A copy-on-write list lets listeners be added or removed while a dispatch loop iterates.
	 */
	List<MsgListener> listeners = new CopyOnWriteArrayList<MsgListener>(); // 收线程遍历时主线程可增删

	protected void recive(byte[] msg) {
		// With no listeners the frame is never parsed, so a login reply then also skips storing
		// its session ID.
		if(listeners.size()==0)return;
		final MsgEvent event = new MsgEvent(this,msg);
		for (final MsgListener listener : listeners) {
			new Thread(new Runnable() {  
                public void run() {  
                	listener.doEvent(event);
                }
            }).start();
		}
	}
	
	public void setMsgListener(MsgListener _listener){
		if(_listener != null)
			listeners.add(_listener);
	}
	public void removeMsgListener(MsgListener _listener){
		if(_listener != null)
			listeners.remove(_listener);
	}
	public interface MsgListener {
		 void doEvent(MsgEvent event);
	}
	
	/**
	 * Wraps the connection flag as message type 4001 so listeners get it through the same doEvent
	 * path.
	 */
	public void recive(ConnMsg connMsg) {
		
		if(listeners.size()==0)return;
		// 4001：连接状态消息
		final MsgEvent event = new MsgEvent(this,4001,connMsg);
		for (final MsgListener listener : listeners) {
			new Thread(new Runnable() {  
                public void run() {  
                	listener.doEvent(event);
                }
            }).start();
		}
	}
}
