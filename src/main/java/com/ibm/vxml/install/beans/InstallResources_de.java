/*
 * German resource table with seven string key/value pairs, served from one shared static array by
 * getContents on top of InstallResourcesBase.
 */
package com.ibm.vxml.install.beans;

public class InstallResources_de extends InstallResourcesBase {

  public Object[][] getContents()
  {
    return contents;
  }
static Object[][] contents = { {"ViaVoiceUserName", "vsde_DE" },
                               {"VV_VUN", "vungr.exe"},
			       {"VV_LANG", "Gr"},
                               {"VV_COUNTRY", "GR"},
                               {"VV_RTCMND", "RtCmnd_Gr.isu"},
                               {"VV_OUTLOUD_ISU", "vvol50Gr_GR.isu"},
                               {"VS_AUDIO_BAT", "vsaudio_de_DE.bat"}
                             };
}
