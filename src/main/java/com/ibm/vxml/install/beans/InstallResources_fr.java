/*
 * French resource table using the same seven keys as the German one, served from one shared static
 * array by getContents on top of InstallResourcesBase.
 */
package com.ibm.vxml.install.beans;

public class InstallResources_fr extends InstallResourcesBase {

  public Object[][] getContents()
  {
    return contents;
  }
static Object[][] contents = { {"ViaVoiceUserName", "vxmlfr" },
                               {"VV_VUN", "vunfr.exe"},
			       {"VV_LANG", "Fr"},
                               {"VV_COUNTRY", "FR"},
                               {"VV_RTCMND", "RtCmnd_Fr.isu"},
                               {"VV_OUTLOUD_ISU", "vvol50Fr_FR.isu"},
                               {"VS_AUDIO_BAT", "vsaudio_fr_FR.bat"}
			     };
}
