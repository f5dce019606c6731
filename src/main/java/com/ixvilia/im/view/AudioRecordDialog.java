package com.ixvilia.im.view;

/**
 * Recording-state dialog of the voice buttons. IssueAudioRecordButton only declares a field of this
 * type and never creates or uses it, so it has no members.
 */
public class AudioRecordDialog {
}
