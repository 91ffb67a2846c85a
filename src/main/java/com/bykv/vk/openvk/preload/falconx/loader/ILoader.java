package com.bykv.vk.openvk.preload.falconx.loader;

// A loader of preloaded resources, handed in by the app
public interface ILoader {
}
