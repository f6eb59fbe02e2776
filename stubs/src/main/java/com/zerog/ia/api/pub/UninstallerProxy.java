// Stand-in for the installer host's API (not rebuilt here): what the installer hands to uninstall.
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
