/*
 * Element that supplies an audio clip fetched from its src URL and falls back to its own child
 * content when no clip can be obtained. finish prefetches once parsing is done, and getBiteData
 * fetches if needed before choosing between the clip and the inherited BiteList data. The fetch
 * result is cached in clip, with NO_CLIP marking a failed load.
 */
package com.ibm.speech.vxml;

import java.io.InputStream;
import java.util.Vector;

class Audio extends BiteList implements Parser.Finish {
  public final static String sccsid="@(#) com/ibm/speech/vxml/Audio.java, Browser, Regent, updtIY31187 SID=1.15.1.4 modified 01/09/24 18:13:56 extracted 02/05/31 23:07:53";
  public final static String copyright
    ="Licensed Materials - Property of Acme 5648-A79 (C) Copyright Acme Software"
   +" 1998, 2001 All Rights Reserved. US Government Users Restricted Rights"
   +" - Use, duplication or disclosure restricted by GSA ADP Schedule"
   +" Contract with Acme Software.";

  /**
   * Sentinel compared by identity to mark a load that failed.
   */
  static final Media.Clip NO_CLIP = new Media.Clip() {};
  static final String ACCEPT = "audio/*";

  private Object clip;
  private Fetch fetch;

  Audio( Object parent, Parser.Attrs attr ) throws Event {
    super( parent, true );
    String url = attr.getRequired( "src" );
    fetch = new Fetch( (Scope) parent, attr, fetchFactory, "audio", ACCEPT );
    fetch.setURL( url );
  }

  public void finish() throws Event {
    fetch( true );
  }

  public Object getBiteData( boolean audioOnly ) throws Event {
    fetch( false );
    // When audioOnly is true the clip is skipped even if it was loaded, and the child data is
    // returned even when it is empty.
    if( clip != NO_CLIP && ! audioOnly )
      return clip;
    else {
      Object data = super.getBiteData( audioOnly );
      if( ((Vector) data).size() == 0 && ! audioOnly )
        throw Event.executionError( "no alternate audio specified" );
      return data;
    }
  }

  /** Perform a prefetch or fetch.
    * @param prefetch	If true, do prefetch, otherwise do fetch.
    */

  private void fetch( boolean prefetch ) throws Event {
    // Once a result is stored it is reused: a prefetched clip is not fetched again, and a failure
    // stores NO_CLIP so it is not retried. A null result leaves clip null, so the next call tries
    // again.
    if( clip == null ) {
      try {
        clip = prefetch? fetch.prefetch( ): fetch.fetch( );
      } catch( Event e ) {
        Log.log( "W", e.toString() );
        clip = NO_CLIP; // remember not to give any more exposure to this audio
      }
    }
  }

  static Fetch.Factory fetchFactory = new Fetch.Factory() {
    public Object make( Fetch fetch ) {
      try {
        InputStream input = fetch.getInputStream();
        // A null stream yields null, which leaves clip unset in fetch.
        if( input == null )
          return null;
        Media media = fetch.getScope().getPlatform().getMedia();
        // only the voice-response media caches clips by URL
        if( !(media instanceof DTMedia) )
          return media.loadClip( input );
        return ((DTMedia) media)
                            .loadClip(
                              fetch.getFullURL(),
                              fetch.getContentType(),
                              fetch.getExpiration(),
                              input,
                              DTFileCache.getNodeName() );
      } catch( Exception e ) {
        Log.log( "E", e.toString() );
      }
      // Any load error is logged and reported as NO_CLIP, so the element falls back to its child
      // content.
      return NO_CLIP;
    }
    // Clips need no release here.
    public void dispose( Fetch fetch, Object clip ) {}
  };

  static Parser.Factory factory = new Parser.Factory() {
    public Object make( Object arg, Parser.Attrs attr ) throws Event {
      return new Audio( arg, attr );
    }
  };
}
