package net.daldelia.t;

/** A toast of the app's own look; AccountManageActivity only declares a field of it. */
public class CustomToast {
}
