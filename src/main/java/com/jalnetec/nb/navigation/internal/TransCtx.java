package com.jalnetec.nb.navigation.internal;

/**
 * Working values of one camera projection (view height, rotations, field of view and their
 * precomputed sines and cosines), shared by CameraProjectionProcessor's transforms.
 */
public class TransCtx {
	public double height;
	public double xRotate;
	public double yRotate;
	public double hDist;
	public double vfov;
	public double rotXsin;
	public double rotXcos;
	public double rotYsin;
	public double rotYcos;
	public double rysd;
	public double rycd;
	public double rotXsinHeight;
	public double rotXcosHeight;
	public double aspectRatio;
	public double cosLat;
	public double cosLatRadius;
}
