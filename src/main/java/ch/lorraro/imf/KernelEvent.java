/*
 * Arguments to model notifications: the kernel's size or values changed, or filtering started or
 * finished.
 */
package ch.lorraro.imf;

public enum KernelEvent {
	KERNELSIZE,
	KERNELVALUE,
	IMAGEPROCEEDED,
	IMAGEPROCEEDING
}
