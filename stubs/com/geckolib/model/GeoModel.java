package com.geckolib.model;

import net.minecraft.resources.Identifier;

// Stand-in for GeckoLib's GeoModel: which model, texture and animation files an animatable uses.
public abstract class GeoModel<T> {
    public abstract Identifier getModelResource(T animatable);

    public abstract Identifier getTextureResource(T animatable);

    public abstract Identifier getAnimationResource(T animatable);
}
