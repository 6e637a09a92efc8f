// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.SpeechRecognitionMode.
package com.microsoft.cognitiveservices.speechrecognition;

/** Whether one short phrase or a long dictation is recognized. */
public enum SpeechRecognitionMode { ShortPhrase, LongDictation }
