package com.torrerio.edu;

/**
 * Stand-in for the maker's education licence SDK, which no registry serves: the client of the
 * education licence centre. It is a licence server stand-in and finds no licence, whatever it is
 * asked: every answer carries no licence text and a message other than the centre's success.
 */
public class EduLicenseService {
    public EduLicenseResult apply(EduLicenseParam param) {
        return new EduLicenseResult("No education licence found", null, null, null);
    }
}
