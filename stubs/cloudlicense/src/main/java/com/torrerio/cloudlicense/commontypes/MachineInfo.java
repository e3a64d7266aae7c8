package com.torrerio.cloudlicense.commontypes;

/**
 * Stand-in for the maker's cloud licence SDK, which no registry serves: the machine a cloud licence
 * is activated for, as licenses.LinceseActiveParam holds it (no member is read).
 */
public class MachineInfo {
}
