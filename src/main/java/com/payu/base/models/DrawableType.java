package com.payu.base.models;

/**
 * Kind of drawable an ImageDetails carries.
 */
public enum DrawableType {
    PictureDrawable
}
