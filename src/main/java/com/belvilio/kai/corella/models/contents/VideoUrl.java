package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;

/**
 * An entry of Content's video url list; nothing reads its fields.
 */
public class VideoUrl implements Serializable {
}
