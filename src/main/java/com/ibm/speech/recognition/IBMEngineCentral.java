/*
 * Builds and caches the list of recognizer modes the IBM engine offers, then filters it against a
 * caller's requirements. On the first call to createEngineList, makeModes connects to the engine
 * and getModes turns its tasks into one mode description per locale. getModes then attaches a
 * speaker profile to that locale's mode for each user enrollment and picks a default profile per
 * mode. The result sits in the static modes table, shared by all instances, and is rebuilt only
 * while it is null.
 */
package com.ibm.speech.recognition;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.speech.EngineCentral;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.SpeakerProfile;

public class IBMEngineCentral implements EngineCentral {

    /**
     * Maps each Locale to its single IBMRecognizerModeDesc; null means not yet built or the last
     * build failed.
     */
    static Hashtable modes;
    static Hashtable speakers;

    static class Default implements Serializable {

	String userId;
	String enrollId;
	String task;

	@Override
	public String toString() {
	    return new StringBuffer("Default[").append(userId).append(",").append(enrollId).append(",").append(task)
		    .append("]").toString();
	}
    }

    static class User implements Serializable {

	String userId;
	String user;
	String description;

	@Override
	public String toString() {
	    return new StringBuffer("User[").append(user).append(",").append(userId).append(",").append(description)
		    .append("]").toString();
	}
    }

    static class EnrollId implements Serializable {

	String enrollId;
	String language;
	String description;

	@Override
	public String toString() {
	    return new StringBuffer("EnrollId[").append(enrollId).append(",").append(language).append(",")
		    .append(description).append("]").toString();
	}
    }

    static class Task implements Serializable {

	String task;
	String language;
	String description;
	boolean dictation;

	@Override
	public String toString() {
	    return new StringBuffer("Task[").append(task).append(",").append(language).append(",").append(description)
		    .append(",").append(dictation).append("]").toString();
	}
    }

    /**
     * Tasks are processed before users, because addEnrollId can only attach a profile to a locale
     * that already has a mode.
     */
    private void getModes(Reco reco) throws Exception {
	Default default1 = reco.queryDefault();
	Task tasks[] = reco.queryTasks();
	for (int i = 0; i < tasks.length; i++) {
	    dbg(new StringBuffer("task ").append(i).append(" ").append(tasks[i]).toString());
	    Locale locale = localeForLanguage(tasks[i].language);
	    IBMRecognizerModeDesc m = (IBMRecognizerModeDesc) modes.get(locale);
	    // The first task seen for a locale fixes its mode, unless a later task equals the engine's
	    // default task, which replaces it; so the default task wins per locale whatever the order.
	    if (m == null || tasks[i].task.equals(default1.task)) {
		m = new IBMRecognizerModeDesc();
		m.setTask(tasks[i].task);
		m.setModeName(tasks[i].description);
		m.setLocale(locale);
		m.setDictationGrammarSupported(new Boolean(tasks[i].dictation));
		modes.put(locale, m);
	    }
	}
	User users[] = reco.queryUsers();
	for (int iUser = 0; iUser < users.length; iUser++) {
	    User user = users[iUser];
	    EnrollId enrollIds[] = reco.queryEnrollIds(user.userId);
	    for (int i = 0; i < enrollIds.length; i++) {
		// The last argument is true only when the user has two or more enrollments, so the
		// enrollment description is kept just when it is needed to tell them apart.
		addEnrollId(default1, user, enrollIds[i], enrollIds.length > 1);
	    }
	}
	for (Enumeration en = modes.elements(); en.hasMoreElements();) {
	    IBMRecognizerModeDesc m = (IBMRecognizerModeDesc) en.nextElement();
	    SpeakerProfile sps[] = m.getSpeakerProfiles();
	    IBMSpeakerProfile dp = m.defaultSpeakerProfile;
	    for (int i = 0; i < sps.length; i++) {
	    }
	}
    }

    private void makeModes() {
	try {
	    // Modes is assigned before the query. If the query throws, it is reset to null so that
	    // createEngineList rebuilds it on a later call.
	    modes = new Hashtable();
	    Reco reco = RecoImpl.make();
	    reco.connect();
	    try {
		getModes(reco);
	    } finally {
		// Runs even when getModes throws, so the engine connection is released before the catch
		// below clears modes.
		reco.deallocate();
	    }
	} catch (Exception e) {
	    modes = null;
	    e.printStackTrace();
	}
    }

    /**
     * Enrollments whose locale has no mode are dropped. Each profile scores one point for matching
     * the default enrollment and one for matching the default user, so the score is 0 to 2. A
     * profile becomes the mode's default only if it beats the best score so far. Ties keep the
     * earlier profile. For example, a score of 1 then 2 ends with the second profile, while 1 then
     * 1 keeps the first.
     */
    void addEnrollId(Default default1, User user, EnrollId enrollId,
	    boolean userIsQualified) {
	Locale locale = localeForLanguage(enrollId.language);
	IBMRecognizerModeDesc mode = (IBMRecognizerModeDesc) modes
		.get(locale);
	if (mode != null) {
	    String desc = null;
	    if (userIsQualified) {
		desc = enrollId.description;
	    }
	    IBMSpeakerProfile sp = new IBMSpeakerProfile(user.user, desc,
		    user.userId, enrollId.enrollId);
	    mode.addSpeakerProfile(sp);
	    int score = 0;
	    if (enrollId.enrollId.equals(default1.enrollId)) {
		score++;
	    }
	    if (user.userId.equals(default1.userId)) {
		score++;
	    }
	    if (score > mode.max_score) {
		mode.defaultSpeakerProfile = sp;
		mode.max_score = score;
	    }
	}
    }

    // maps the engine's "gr" and "uk" codes to "de" and "gb"
    String isoCode(String c) {
	if (c.equals("gr")) {
	    return "de";
	}
	if (c.equals("uk")) {
	    return "gb";
	}
	return c;
    }

    /**
     * Reads the language from characters 0–1 and the country from 3–4, so the string needs at
     * least five characters. For example, "EN_UK" gives language "en" and country "gb", which
     * Locale stores as en_GB.
     */
    Locale localeForLanguage(String language) {
	String xc = isoCode(language.substring(0, 2).toLowerCase());
	String cc = isoCode(language.substring(3, 5).toLowerCase());
	return new Locale(xc, cc);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EngineList createEngineList(EngineModeDesc require) {
	// A null require also returns null here, since instanceof is false for null.
	if (!(require instanceof RecognizerModeDesc)) {
	    return null;
	}
	RecoImpl.loadLibraries(); 
	if (modes == null) {
	    makeModes();
	}
	EngineList list = new EngineList();
	// A failed build leaves modes null, so an empty list is returned now and the next call tries
	// the build again.
	if (modes == null) {
	    return list;
	}
	for (Enumeration en = modes.elements(); en.hasMoreElements();) {
	    RecognizerModeDesc mode = (RecognizerModeDesc) en.nextElement();
	    if (require != null) {
		if (!mode.match(require)) {
		    continue;
		}
	    }
	    list.addElement(mode);
	}
	return list;
    }

    void dbg(String msg) {
	IBMRecognizer.dbg(msg);
    }
}
