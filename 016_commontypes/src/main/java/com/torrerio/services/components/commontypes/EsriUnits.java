/*
 * Lists unit names in the ESRI style and maps the program's own Unit values onto them.
 */
package com.torrerio.services.components.commontypes;

public enum EsriUnits
{
  esriCentimeters, 

  sriDecimalDegrees, 

  esriDecimeters, 

  esriFeet, 

  esriInches, 

  esriKilometers, 

  esriMeters, 

  esriMiles, 

  esriMillimeters, 

  esriNauticalMiles, 

  esriPoints, 

  esriUnknownUnits, 

  esriYards;

  /**
   * Overloads the generated valueOf(String). Ten Unit values have a match, and any other falls to
   * esriUnknownUnits. A null unit throws NullPointerException at the switch.
   */
  public static EsriUnits valueOf(Unit unit) { EsriUnits esriUnit;
    switch (unit) {
    case METER:
      esriUnit = esriMeters; break;
    case KILOMETER:
      esriUnit = esriKilometers; break;
    case MILE:
      esriUnit = esriMiles; break;
    case YARD:
      esriUnit = esriYards; break;
    // DEGREE maps to the constant spelled sriDecimalDegrees.
    case DEGREE:
      esriUnit = sriDecimalDegrees; break;
    case MILIMETER:
      esriUnit = esriMillimeters; break;
    case CENTIMETER:
      esriUnit = esriCentimeters; break;
    case INCH:
      esriUnit = esriInches; break;
    case DECIMETER:
      esriUnit = esriDecimeters; break;
    case FOOT:
      esriUnit = esriFeet; break;
    default:
      esriUnit = esriUnknownUnits; break;
    }
    return esriUnit; }

}
