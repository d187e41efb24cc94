package com.ibm.vxml.install.beans;

/**
 * English (base) install table. It uses the same seven keys as the German and French tables.
 */
public class InstallResources extends InstallResourcesBase {
  public Object[][] getContents()
  {
    return contents;
  }

static Object[][] contents = { {"ViaVoiceUserName", "vsen_US" },
                               {"VV_VUN", "vunus.exe"},
                               {"VV_LANG", "Us"},
                               {"VV_COUNTRY", "US"},
                               {"VV_RTCMND", "RtCmnd_Us.isu"},
                               {"VV_OUTLOUD_ISU", "vvol50Us_US.isu"},
                               {"VS_AUDIO_BAT", "vsaudio_en_US.bat"}
                             };
}
