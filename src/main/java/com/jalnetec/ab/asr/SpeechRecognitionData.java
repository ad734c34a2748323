package com.jalnetec.ab.asr;

/**
 * The payload of a speech recognition request for one field: either recorded audio in a given
 * format (e.g. "amr"), or, once the user typed the field instead, its text (data type "text").
 */
public class SpeechRecognitionData {

	private String field;

	private byte[] data;

	private String dataType;

	private String text;

	/**
	 * Recorded audio for a field.
	 * 
	 * @param field the field the speech fills
	 * @param data the recorded audio
	 * @param dataType the audio format
	 */
	public SpeechRecognitionData(String field, byte[] data, String dataType) {
		this.field = field;
		this.data = data;
		this.dataType = dataType;
	}

	/**
	 * A field without audio yet; its text and data type are set afterwards.
	 */
	public SpeechRecognitionData(String field) {
		this.field = field;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getField() {
		return field;
	}

	public byte[] getData() {
		return data;
	}

	public String getDataType() {
		return dataType;
	}

	public String getText() {
		return text;
	}
}
