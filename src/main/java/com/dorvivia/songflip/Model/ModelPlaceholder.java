/*
 * Declares an empty final class in the model package, with no fields or methods.
 */
package com.dorvivia.songflip.Model;

public final class ModelPlaceholder {
}
