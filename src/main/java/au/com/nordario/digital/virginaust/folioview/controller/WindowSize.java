/*
 * Holds one on/off flag per WindowLocation, indexed by ordinal, plus an optional centre location,
 * describing which parts of the window around the in-view item are active. Callers fill the flags
 * by copying from another instance or from the enum defaults, narrow them to one side, then slice
 * them vertically or horizontally around the centre. Slicing also reports the range of positions
 * still covered. The slicing methods switch on the centre, so it must be set first, directly or by
 * copying one side; with it null the switch throws a NullPointerException.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

public class WindowSize
{
  private WindowLocation _centerLocation;
  /**
   * Sized to the number of enum constants, so adding a location needs no change here; each slot is
   * addressed by a location's ordinal.
   */
  private final boolean[] _locations = new boolean[WindowLocation.values().length];

  /**
   * A new instance starts with every flag off and no centre location.
   */
  public WindowSize()
  {
    setLocationsToDisabled();
  }

  public void setCenterLocation(WindowLocation location)
  {
    _centerLocation = location;
  }

  public WindowLocation getCenterLocation()
  {
    return _centerLocation;
  }

  public void setLocationsToDisabled()
  {
    for (WindowLocation windowLocation : WindowLocation.values()) {
      _locations[windowLocation.ordinal()] = false;
    }
  }

  public void setLocationsToInitialValues()
  {
    for (WindowLocation windowLocation : WindowLocation.values()) {
      // Every constant in WindowLocation is currently declared enabled, so this switches all flags
      // on.
      _locations[windowLocation.ordinal()] = windowLocation.isEnabled();
    }
  }

  public boolean containsEnabledWindowLocation()
  {
    boolean result = false;
    for (boolean location : _locations) {
      if (location) {
        result = true;
        break;
      }
    }
    return result;
  }

  public boolean containsEnabledRightSideWindowLocation()
  {
    return _locations[WindowLocation.NEAR_RIGHT.ordinal()]
            || _locations[WindowLocation.FAR_RIGHT.ordinal()];
  }

  public boolean containsEnabledLeftSideWindowLocation()
  {
    return _locations[WindowLocation.NEAR_LEFT.ordinal()]
            || _locations[WindowLocation.FAR_LEFT.ordinal()];
  }

  public void copyEnabledWindowLocations(WindowSize windowSize)
  {
    for (WindowLocation windowLocation : WindowLocation.values()) {
      // Copies the flags only; the centre location keeps its current value.
      _locations[windowLocation.ordinal()] = windowSize.get(windowLocation);
    }
  }

  /**
   * Keeps only the right-side flags of the source and clears the rest. The centre becomes the
   * first enabled right location in enum order, NEAR_RIGHT before FAR_RIGHT; for example, source
   * NEAR_RIGHT off and FAR_RIGHT on gives centre FAR_RIGHT. With neither enabled, the centre stays
   * null.
   */
  public void copyEnabledRightWindowLocations(WindowSize windowSize)
  {
    _centerLocation = null;
    for (WindowLocation windowLocation : WindowLocation.values()) {
      switch (windowLocation) {
        case NEAR_RIGHT:
        case FAR_RIGHT:
          final boolean enabled = windowSize.get(windowLocation);
          if (enabled && _centerLocation == null) {
            _centerLocation = windowLocation;
          }
          _locations[windowLocation.ordinal()] = enabled;
          break;
        default:
          _locations[windowLocation.ordinal()] = false;
      }
    }
  }

  /**
   * Mirror of copyEnabledRightWindowLocations for NEAR_LEFT and FAR_LEFT.
   */
  public void copyEnabledLeftWindowLocations(WindowSize windowSize)
  {
    _centerLocation = null;
    for (WindowLocation windowLocation : WindowLocation.values()) {
      switch (windowLocation) {
        case NEAR_LEFT:
        case FAR_LEFT:
          final boolean enabled = windowSize.get(windowLocation);
          if (enabled && _centerLocation == null) {
            _centerLocation = windowLocation;
          }
          _locations[windowLocation.ordinal()] = enabled;
          break;
        default:
          _locations[windowLocation.ordinal()] = false;
      }
    }
  }

  public void consumeVerticalSlice()
  {
    // A side centre keeps its own flag unchanged and clears all others. An IN_VIEW centre switches
    // on the whole up/down column regardless of the previous flags and clears the sides. Any other
    // centre throws.
    switch (_centerLocation) {
      case NEAR_RIGHT:
      case FAR_RIGHT:
      case NEAR_LEFT:
      case FAR_LEFT:
        final int centreOrdinal = _centerLocation.ordinal();

        for (int i = 0; i < _locations.length; i++) {
          if (i != centreOrdinal) {
            _locations[i] = false;
          }
        }
        break;
      case IN_VIEW:
        for (int i = 0; i < _locations.length; i++) {
          WindowLocation wl = WindowLocation.values()[i];
          switch (wl) {
            case IN_VIEW:
            case NEAR_DOWN:
            case NEAR_UP:
            case FAR_DOWN:
            case FAR_UP:
              _locations[i] = true;
              break;
            default:
              _locations[i] = false;
          }
        }
        break;
      default:
        throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
    }
  }

  /**
   * slicePixels must hold at least two entries; on return they give the lowest and highest
   * position still covered, or -1 and -1 when a side centre is itself disabled.
   */
  public void unconsumeAroundVerticalSlice(int[] slicePixels,
                                           int position,
                                           int startPosition,
                                           int endPosition)
  {
    switch (_centerLocation) {
      case NEAR_RIGHT:
      case FAR_RIGHT:
      case NEAR_LEFT:
      case FAR_LEFT:
        final int centreOrdinal = _centerLocation.ordinal();

        for (int i = 0; i < _locations.length; i++) {
          if (i == centreOrdinal) {
            if (_locations[i]) {
              slicePixels[0] = position;
              slicePixels[1] = position;
            }
            else {
              slicePixels[0] = -1;
              slicePixels[1] = -1;
            }
          }
          else {
            _locations[i] = false;
          }
        }
        break;
      case IN_VIEW:
        slicePixels[0] = position;
        slicePixels[1] = position;
        for (int i = 0; i < _locations.length; i++) {
          if (_locations[i]) {
            WindowLocation wl = WindowLocation.values()[i];
            switch (wl) {
              case IN_VIEW:
              case NEAR_DOWN:
              case NEAR_UP:
              case FAR_DOWN:
              case FAR_UP:
                // Example: position 5, range 4 to 10. IN_VIEW gives 5, NEAR_DOWN 6, NEAR_UP 4,
                // FAR_DOWN 7 and FAR_UP 3, which is out of range and gets switched off, leaving
                // slicePixels at 4 and 7. Only flags already on are tested, so this can narrow the
                // set but never widen it.
                final int sliceCentrePixelPosition = position + wl.getDistanceFromInView();
                _locations[i] = _locations[i]
                                && sliceCentrePixelPosition >= startPosition
                                && sliceCentrePixelPosition <= endPosition;
                if (_locations[i]) {
                  if (sliceCentrePixelPosition < slicePixels[0]) {
                    slicePixels[0] = sliceCentrePixelPosition;
                  }
                  else if (sliceCentrePixelPosition > slicePixels[1]) {
                    slicePixels[1] = sliceCentrePixelPosition;
                  }
                }
                break;
              default:
                _locations[i] = false;
                break;
            }
          }
        }
        break;
      default:
        throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
    }
  }

  public void unconsumeAroundHorizontalSlice(int[] slicePixels,
                                             int position,
                                             int startPosition,
                                             int endPosition)
  {
    switch (_centerLocation) {
      case NEAR_RIGHT:
      case FAR_RIGHT:
      case NEAR_LEFT:
      case FAR_LEFT:
      case IN_VIEW:
        slicePixels[0] = position;
        slicePixels[1] = position;
        for (int i = 0; i < _locations.length; i++) {
          if (_locations[i]) {
            WindowLocation wl = WindowLocation.values()[i];
            switch (wl) {
              case NEAR_RIGHT:
              case FAR_RIGHT:
              case NEAR_LEFT:
              case FAR_LEFT:
              case IN_VIEW:
                // Positions are taken relative to the centre. Example: centre FAR_RIGHT (distance
                // 2), position 10, range 8 to 12. IN_VIEW maps to 8, NEAR_RIGHT to 9, FAR_RIGHT to
                // 10, NEAR_LEFT to 7 and FAR_LEFT to 6, so the two left flags are switched off and
                // slicePixels ends as 8 and 10.
                final int slicePosition = wl.getDistanceFromInView() +
                                      position -
                                      _centerLocation.getDistanceFromInView();
                _locations[i] = _locations[i] && slicePosition >= startPosition
                                              && slicePosition <= endPosition;
                if (_locations[i]) {
                  if (slicePosition < slicePixels[0]) {
                    slicePixels[0] = slicePosition;
                  }
                  else if (slicePosition > slicePixels[1]) {
                    slicePixels[1] = slicePosition;
                  }
                }
                break;
              // Up and down locations are dropped from a horizontal slice.
              default:
                _locations[i] = false;
                break;
            }
          }
        }
        break;
      default:
        throw new IllegalStateException("Unsupported location for horizontal slice " + _centerLocation);
    }
  }

  /**
   * Removes from this set every location that hw has on, leaving the flags that hw has off
   * untouched.
   */
  public void disableFrom(WindowSize hw)
  {
    for (WindowLocation wl : WindowLocation.values()) {
      if (hw.get(wl)) {
        _locations[wl.ordinal()] = false;
      }
    }
  }

  public boolean get(WindowLocation location)
  {
    return _locations[location.ordinal()];
  }
}
