// Stand-in for the installer host's API (not rebuilt here): a failed custom code action.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
