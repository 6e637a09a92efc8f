// Stands in for the Microsoft cloud speech client's com.microsoft.cognitiveservices.speechrecognition.RecognitionStatus.
package com.microsoft.cognitiveservices.speechrecognition;

/** How a recognition ended. */
public enum RecognitionStatus { None, Intermediate, RecognitionSuccess, NoMatch, BabbleTimeout, HotWordMaximumTime, RecognitionError }
