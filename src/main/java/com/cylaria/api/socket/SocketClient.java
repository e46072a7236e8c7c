/*
 * Singleton TCP client whose constructor connects and starts a send thread and a receive thread
 * that each wake every 500 ms. The send thread writes up to 10 queued frames per pass; the receive
 * thread splits incoming bytes into 0x7E-delimited frames and passes each to MsgRecive. Both
 * threads lock the static queue, so writing, reading and reconn never run at once, and any
 * exception in either triggers reconn, which replaces the socket and reports connection changes.
 */
package com.cylaria.api.socket;

import com.cylaria.api.event.ConnMsg;
import com.cylaria.api.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SocketClient {

	int sessionid = -1;
	private SocketClient() {

		try {
			// If this fails, socket stays null and the first thread access throws, which routes
			// into reconn.
			socket = new Socket(serverAddress, port);
			isConnect = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 连不上时也启动：两个线程出错即重连
		(new SendThread()).start();
		(new ReceiveThread()).start();

	}

	private Socket socket;
	private ByteArrayOutputStream frame = new ByteArrayOutputStream(); // 未收完的帧

	class SendThread extends Thread {
		@Override
		public void run() {
			while (true) {
				synchronized (queue) {
					// At most 10 writes per pass, then the lock is released and the thread sleeps.
					for (int i = 0; i < 10; i++) {
						try {
							OutputStream socketWriter = socket.getOutputStream();
							byte[] message = queue.peek();
							if (message != null) {
								socketWriter.write(message);
								socketWriter.flush();
								queue.poll(); // 发出后才移出队列，失败的重连后重发
							}
						} catch (Exception e) {
							reconn();
							e.printStackTrace();
							break;
						}
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	class ReceiveThread extends Thread {

		@Override
		public void run() {
			while (true) {
				synchronized (queue) {
					for (int i = 0; i < 10; i++) {
						try {
							/**
							 * 读取服务端发来的消息
							 */
							InputStream in = socket.getInputStream();
							// available() does not block, so the lock is not held while waiting
							// for data.
							int size = in.available();
							if (size > 0) {
								byte[] charBuf = new byte[size];
								size = in.read(charBuf, 0, size);
								// 按0x7E拆帧：一次读到的多帧逐个分发，半帧留到下次读
								for (int j = 0; j < size; j++) {
									// Bytes before an opening 0x7E are dropped.
									if (frame.size() == 0 && charBuf[j] != 0x7E) continue;
									frame.write(charBuf[j]);
									// A 0x7E closes a frame only when the frame already holds more
									// than one byte, so 7E 01 02 7E is delivered as four bytes and
									// the next 7E starts a new frame.
									if (charBuf[j] == 0x7E && frame.size() > 1) {
										MsgRecive.getInstance().recive(frame.toByteArray());
										frame.reset();
									}
								}
								System.out.println("收到服务端消息："+ ByteUtil.printHexString(charBuf));
							}
						} catch (Exception e) {
							reconn();
							e.printStackTrace();
							break;
						}
					}
				}
				try {
					Thread.sleep(500);//0.5秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void reconn() {
		// A half-received frame is discarded, since the new connection will not continue it.
		frame.reset();
		try {
			if (socket != null) socket.close();
			socket = new Socket(serverAddress, port);
			isConnect = true;
			MsgRecive.getInstance().recive(new ConnMsg(true));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Reports a loss only on the change from connected, so repeated failed attempts do not
			// flood listeners; each successful reconnect reports true.
			if(isConnect)
				MsgRecive.getInstance().recive(new ConnMsg(false));
			isConnect = false;
			e.printStackTrace();
		}
	}

	/**
	 * Holds at most 20 frames; the peek-then-poll in the send thread keeps a frame queued until it
	 * is written.
	 */
	private static BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(
			20);
	private static SocketClient _instance = null;

	public static synchronized SocketClient getInstance() {
		if (_instance == null) {
			_instance = new SocketClient();
		}
		return _instance;
	}
	private static final String serverAddress = System.getProperty("cylaria.push.host", "203.0.113.10");
	private static final int port = 9099;
	private boolean isConnect;

	void sendMsg(byte[] msg) {
		// add throws IllegalStateException once 20 frames are waiting; the timer tasks in
		// Activesession swallow it.
		queue.add(msg);
	}

}
