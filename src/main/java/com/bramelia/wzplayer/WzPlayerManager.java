/*
 * Wraps the instance from WzPlayerV1.GetInstand() and forwards playback calls to it only after a
 * successful open. m_player records that: openFile sets it to MANAGER_WZPLAYER on a zero result
 * and MANAGER_UNKOWN otherwise, and close resets it. Until an open succeeds, each forwarding call
 * checks the flag and returns 0, 0.0 or WZPLAYER_STATE_UNINIT. Release stops and closes an open
 * file, releases the instance and drops the reference, so it must be the last call.
 */
package com.bramelia.wzplayer;

public class WzPlayerManager
{
	public static final int MANAGER_UNKOWN = 0;
	public static final int MANAGER_WZPLAYER = 1;

	/**
	 * Starts as MANAGER_UNKOWN, so playback calls are ignored until an open succeeds.
	 */
	private int               m_player = 0;
	private WzPlayerV1        m_wzplayer = null;


	public WzPlayerManager( boolean isUseSystem )
	{
		m_wzplayer  = WzPlayerV1.GetInstand();
	}

	public int GetCurrentPlayer()
	{
		return m_player;
	}

	public WzPlayerV1 GetWzPlayer()
	{
		return m_wzplayer;
	}

	/**
	 * Forwarded whether or not a file is open, so the listener can be set before openFile.
	 */
	public void setListener( WzPlayerBase.WzPlayerListener listener )
	{
		m_wzplayer.setListener(listener);
	}

	public void Release()
	{
		if ( m_wzplayer != null )
		{
			// An open file is stopped before it is closed. The instance is released whether or not
			// a file was open.
			if( m_player == MANAGER_WZPLAYER )
			{
				m_wzplayer.stop();
				m_wzplayer.close();
			}
			WzPlayerV1.ReleaseInstand();
			m_wzplayer = null;
		}
	}

	public int openFile( String szFileName, int width, int height, int media )
	{
		int nResult = m_wzplayer.openFile( szFileName, width, height, media );
		// Zero means success. Any other value leaves the manager in the not-open state, so a
		// failed reopen also stops calls from reaching the previously opened file.
		if( nResult != 0 )
		{
			m_player = MANAGER_UNKOWN;
		}
		else
			m_player = MANAGER_WZPLAYER;
		return nResult;
	}

	public int openFile( String szFileName, int width, int height, int media, int srcw,int srch,int enable)
	{
		int nResult = m_wzplayer.openFile( szFileName, width, height, media, srcw, srch, enable );
		if( nResult != 0 )
		{	
			m_player = MANAGER_UNKOWN;
		}
		else
			m_player = MANAGER_WZPLAYER;
		return nResult;
	}
	public void playFile()
	{
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.playFile();
	}

	public void play(){
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.play();
	}

	public void pause(){
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.pause();
	}
	public void stop(){
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.stop();
	}
	public void close(){
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.close();

		// Reset even when nothing was open, so close can be called repeatedly without reaching the
		// player again.
		m_player = MANAGER_UNKOWN;
	}

	public void seek( double fact ){
		if( m_player == MANAGER_WZPLAYER )
			m_wzplayer.seek( fact );
	}
	public double curpos(){
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.curpos();
		return 0.0;
	}

	public double duration(){
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.duration();
		return 0.0;
	}

	public int getVideoWidth(){
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.getVideoWidth();
		return 0;
	}
	public int getVideoHeight(){
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.getVideoHeight();
		return 0;
	}

	public int getState()
	{
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.getState();
		return WzPlayerBase.WZPLAYER_STATE_UNINIT;
	}

	public int isPlaying()
	{
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.isPlaying();
		return 0;
	}
	public int isStopped()
	{
		if( m_player == MANAGER_WZPLAYER )
			return m_wzplayer.isStopped();
		return 0;
	}

};
