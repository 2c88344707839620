/*
 * Downloads one ResQuest into its savepath and tracks progress in a DownRecord so that a paused or
 * failed download can resume. startDown posts work to the ThreadHandler; that work builds the
 * record, either fresh from request.fileSize or restored, splits it into pieces and posts a
 * DownThread for each non-empty piece. The threads report back through onThreadDownByte and
 * onThreadDownFinish. A run ends by notifying the request's processCallback and then, unless it
 * failed while offline, callback.onDownEnd. The owner sets callback and threadHandler before
 * calling startDown or start.
 */
package com.up.ads.tool.down;

import com.up.ads.tool.Logger;

import java.io.File;
import java.util.Vector;

public class DownTask implements IDownListener {
	private long startTime;
	private long bytesSinceStart;
	private Vector<DownThread> threads = new Vector<DownThread>();
	private File saveFile;
	private DownRecord downRecord;
	/**
	 * Set once onThreadDownFinish has reported a result, so later reports are ignored until
	 * startDown or start clears it.
	 */
	private boolean finished;
	private long contentLength = 0;
	private long downloadedBytes = 0;
	/**
	 * Static, so every DownTask shares the one-second save throttle. Zero means the next byte
	 * report only records the time.
	 */
	private static long sLastSaveTime;
	/**
	 * Set by releaseThreads; byte and finish reports that arrive after a pause or release are
	 * dropped.
	 */
	private boolean stopped;
	private static boolean sStarted;
	protected ThreadHandler threadHandler;
	protected DownQueueCallback callback;
	protected ResQuest request;
	
	/***************************************************************************
     * 构造函数
     *
     * @param req 下载请求
     */
	public DownTask(ResQuest req) {
		this.request = req;
		stopped = false;
	}
	
	/***************************************************************************
	 * 通过回调将下载进度通知调用者
	 *
	 * @param rsize  已下载总大小
	 * @param tsize  文件总大小
	 * @param bypers 当前的下载速度(如果没有则为0)
	 */
	private void notifyProgress(
			long rsize, long tsize, long bypers) {
		if (request != null && request .processCallback != null) {
			request.processCallback.onReceive(rsize, tsize, bypers);
		}
	}

	/**
	 * Cancels each thread, which stops at its next read-loop check. It then either deletes the
	 * record and the partial file, or saves the record for a later resume, and resets
	 * sLastSaveTime to restart the throttle.
	 */
	private void releaseThreads(boolean delete) {
		if( threads != null ) {
			stopped = true;
			for( DownThread thread : threads )
				thread.cancel();

			if( downRecord != null ) {
				sLastSaveTime = 0;
				if( delete ) {
					downRecord.deleteRecord();
					if( saveFile != null && saveFile.exists() )
						saveFile .delete();
				} else
					downRecord.saveRecord();
			}

			threads .clear();
		}
	}

	private void  createPieces( long filesize ) {
		downRecord.setTotalLength( filesize );

		// With a piece count of 1 the loop runs once and the piece spans 0 to filesize - 1; for
		// example, a fileSize of 1000 gives the range 0..999.
		long onesize = filesize / 1;
		long pointer = 0;

		for( int i = 0; i < 1; i++ ) {
			long onefilesize = (i < 1 - 1 ? pointer + onesize - 1 : filesize - 1);
			downRecord.addPiece( pointer, onefilesize, i );
			pointer += onesize;
		}
	} // end method

	private void resetTimers() {
		startTime = System.currentTimeMillis();
		bytesSinceStart = 0;
	}

	private void startPieces() {
		String filename = request.savepath;
		saveFile = new File( filename );
		// Only the parent directory is made here; the file itself is created when DownThread first
		// opens it with RandomAccessFile.
		if (!saveFile.exists() && !saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}

		int count = downRecord.getPieceCount();
		if( count > 0 ) {
			Vector<DownThread> temp = new Vector<DownThread>();
			for( int i = 0; i < count; i++ ) {
				DownPiece piece = downRecord.getPiece( i );
				long pieceStart = piece.start;
				long pieceEnd = piece.end;
				long size=pieceEnd-pieceStart;
				// Only pieces whose end is greater than their start get a thread. For example,
				// start 500 and end 999 gives size 499 and a thread, while start 999 and end 999
				// is only logged.
				if(size>0){
					DownThread thread =new DownThread( request.url, piece, saveFile, true );
					thread.setListener(this);
					temp.add(thread);
				}else{
					Logger.debug("ActivitPiece size : "+size +
							",start:"+pieceStart+",end:"+pieceEnd);
				}

			} // end for

			// Kept in threads so that releaseThreads can cancel them.
			for( int i = temp .size() - 1; i >= 0; i-- ) // start in different order
				threadHandler.post( temp .get( i ) );
			
			threads = temp;
		} // end if
	} // end method

	private void notifySuccess() {
		if (request != null && request .processCallback != null) {
			request.processCallback.onDownSuccess(request);
		}
	}
	
	void startDown(){
		threadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Logger.debug("startDown: " + request.url);
				stopped = false;
				finished = false;
				
				// Rebuilt on the handler thread on every startDown, so a restart after a pause
				// reads the record that releaseThreads saved.
				downRecord = new DownRecord( request .url, request .savepath );
				downloadedBytes = 0;
				
				// restored false here takes the fresh branch, using the request's fileSize as total
				// length; true resumes from the stored record.
				if( !downRecord .restored ) {
					try {
						contentLength = request.fileSize;
						Logger.debug("set contentLength by fileSize: " + contentLength);
						resetTimers();
						notifyProgress( downloadedBytes, contentLength, 0 );
						createPieces( contentLength );
						sLastSaveTime = 0;
						downRecord .saveRecord();
						startPieces();
					} catch (Throwable ex) {
						ex.printStackTrace();
						notifyFailure(new Exception(ex), 1002);
					}
				} else {
					try {
						contentLength = downRecord.getContentLength();
						downloadedBytes = downRecord .getDownloadedBytes();
						
						// A restored record that is already complete finishes at once, with no
						// network request: the record is deleted, success is reported and the
						// queue advances.
						if( downRecord .isComplete() ) {
							downRecord.deleteRecord();
							notifySuccess();
							if (callback != null) {
								callback .onDownEnd();
							}
							return;
						} 

						resetTimers();
						notifyProgress( downloadedBytes, contentLength, 0 );
						startPieces();
					} catch (Throwable ex) {
						ex.printStackTrace();
						notifyFailure(new Exception(ex), 1002);
					}
				} // end if
			}
		});
	} // end method
	
	void start() {
		try {
			stopped = false;
			finished = false;
			// With a record still in memory, the work runs on the caller's thread instead of being
			// posted; with no record, start falls back to startDown.
			if( downRecord != null ) {
				if( downRecord .isComplete() ) {
					downRecord.deleteRecord();
					notifySuccess();
					if (callback != null) {
						callback .onDownEnd();
					}
					return;
				} 

				contentLength = downRecord.getContentLength();
				downloadedBytes = downRecord .getDownloadedBytes();

				resetTimers();
				notifyProgress( downloadedBytes, contentLength, 0 );
				startPieces();

				return;
			} else {
				startDown();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Code 1001 marks failures on this direct path, while 1002 marks those inside
			// startDown's posted work.
			notifyFailure(new Exception(ex), 1001);
		}
	}
	
	protected void notifyFailure(final Exception ex, final int errCode) {
		if (request != null && request .processCallback != null) {
			request.processCallback.onDownFail(ex, errCode, request);
		}
	}
	
	protected void pause() {
		releaseThreads(false);
	}
	
	public boolean isStopped() {
		return stopped;
	}
	
	/**
	 * Saves progress through pause, then detaches callback and handler so this task can no longer
	 * advance the queue, and drops the record.
	 */
	protected void release() {
		try {
			this.pause();
			this.callback = null;
			this.threadHandler = null;
			downRecord = null;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean isNetConnected() {
		// Without a queue callback the network is taken as up.
		if (callback != null) {
			return callback .isNetConnected();
		} else return true;
	}

	@Override
	public synchronized void onThreadDownByte(long bytes, int pieceIndex ) {
		try {
			if (stopped) {
				return;
			}
			
			final DownQueue.DownCallback processCallback = request .processCallback;
			if( downRecord != null ) {
				downRecord.recordBytes( bytes, pieceIndex );
				downloadedBytes = downRecord .getDownloadedBytes();
				// Progress is written to disk about once per second at most: the first report only
				// records the time, and later reports save once 1000 ms have passed since then.
				if( sLastSaveTime==0 ){
					sLastSaveTime = System.currentTimeMillis();
				} else {
					if(System.currentTimeMillis()-sLastSaveTime>=1000){
						sLastSaveTime = System.currentTimeMillis();
						downRecord.saveRecord();
						Logger.debug("onThreadDownByte() savePieceRecoard: ");
					}
				}
				
				bytesSinceStart += bytes;
				long speed = 0;
				// Speed is bytes per second since the last resetTimers; for example, 250000 bytes
				// over 500 ms gives 500000.
				if( startTime > 0 )
					speed = (1000 * bytesSinceStart) / (System.currentTimeMillis() - startTime);
				else
					startTime = System.currentTimeMillis();
				
				if (processCallback != null) {
					processCallback .onReceive(downloadedBytes, contentLength, speed);
				}
				
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	} 

	@Override
	public synchronized void onThreadDownFinish(boolean completed, Exception ex, int code,
			DownPiece piece, long totalLen) {
		if(finished){
			return ;
		}
		Logger.debug("onThreadDownFinish r: " + completed + ", stoped :" + stopped 
        		+ " st:" + piece.start + ",ed:" + piece.end);
		if (stopped) {
			return;
		}
		// A stream that ended before the piece end is a failure too, so a short file isn't taken
		// for the whole one.
		if( !completed || !downRecord.isComplete() ) {
			finished = true;
			downRecord.saveRecord();
			pause();
			notifyFailure(ex, code);
			// An offline failure returns without onDownEnd, so the queue keeps this stopped task
			// as current, and a later start resumes it from the saved record.
			if (!isNetConnected()) {
				return;
			}
			if (callback != null) {
				callback .onDownEnd();
			}
			return;
		} // end if

		Logger.debug("onThreadDownFinish success,len:"+downRecord.getContentLength()+
				",rc:"+downRecord.getDownloadedBytes()+", r: "+downRecord.isComplete());

		finished = true;
		// On success the record is deleted and only the finished file remains.
		downRecord .deleteRecord();
		notifySuccess();
		if (callback != null) {
			callback .onDownEnd();
		}
	} // end method
}
