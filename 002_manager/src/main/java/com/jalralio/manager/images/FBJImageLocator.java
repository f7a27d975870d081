package com.jalralio.manager.images;

public class FBJImageLocator {

} // public class FBJImageLocator
