/*
 * Describes one entry of a file listing (name, size, icon, media type and a directory flag) and
 * defines its sort order. Directories sort before files, and within each group names compare
 * case-insensitively. Sorting a list of entries therefore puts folders first, each group in
 * alphabetical order.
 */
package com.bramelia.wzplayer;

import android.graphics.drawable.Drawable;

public class WzPlayerItemInfo implements Comparable<WzPlayerItemInfo> {
	
	public static final int MEDIA_TYPE_DIR    = 0;
	public static final int MEDIA_TYPE_AUDIO  = 1;
	public static final int MEDIA_TYPE_VIDEO  = 2;
	public static final int MEDIA_TYPE_OTHER  = 3;
	/**
	 * Lowercase extensions with leading dots, split into video and audio lists; nothing in this
	 * class matches names against them.
	 */
	public static final String[] m_videos = { ".wmv", ".avi",".rm", ".rmvb",".mp4", ".mov", ".3gp" ,".asf",
		".asx",".mkv",".m4v",".flv",".mpg",".dat",".vob",".vpy"};	
	public static final String[] m_audios = { ".mp3", ".wav", ".wma", ".ogg", ".ape"};
	private static final long serialVersionUID = -738265888959292655L;
	private Drawable m_icon = null;
	private int      m_filesize = 0;
	private String   m_name = null;
	private int   m_mediatype = MEDIA_TYPE_DIR;
	/**
	 * compareTo decides directory order from this flag, not from m_mediatype; the two are set
	 * independently.
	 */
	private boolean bDir;

	public boolean isbDir() {
		return bDir;
	}

	public void setbDir( boolean bDir ) {
		this.bDir = bDir;
	}

	public Drawable getIcon() {
		return m_icon;
	}

	public void setIcon(Drawable icon) {
		this.m_icon = icon;
	}	
	
	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		this.m_name = name;
	}
	
	public int getFileSize(){
		return m_filesize;
	}
	
	public void setFileSize(int filesize){
		this.m_filesize = filesize;
	}
	
	public int getMediaType() {
		return m_mediatype;
	}	
	public void setMediaType(int nType) {
		m_mediatype = nType;
	}
	@Override
	public int compareTo( WzPlayerItemInfo f2 )
    {
        // Names must be non-null here, since compareToIgnoreCase is called on getName() of this
        // entry.
        if( isbDir() && f2.isbDir())
		{
			return getName().compareToIgnoreCase( f2.getName() );
		}
		else if( isbDir() && !f2.isbDir() )
		{
			return -1;
		}
		else if( f2.isbDir() && !isbDir() )
		{
			return 1;
		}
		else
		return getName().compareToIgnoreCase( f2.getName() );
    }
}
