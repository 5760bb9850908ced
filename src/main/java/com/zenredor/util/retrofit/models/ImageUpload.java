package com.zenredor.util.retrofit.models;

/**
 * The answer to a picture upload; its content is not read.
 */
public class ImageUpload {
}
