/*
 * Plain holder for a named group of ImageItem entries, with a count kept as a separate field.
 */
package com.caldanor.imp.plugin.camera;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
