package au.com.nordario.digital.virginaust.folioview.controller;

import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;

/**
 * The nine slots around the visible content. Distance is signed: right and down are positive, left
 * and up negative, NEAR is one step and FAR two. Sub-priority orders right, down, left, up at each
 * distance.
 */
public enum WindowLocation
{
  IN_VIEW(IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),
  NEAR_RIGHT(IContentLifecycle.LifecycleState.NEAR, 1, 0, true),
  NEAR_DOWN(IContentLifecycle.LifecycleState.NEAR, 1, 1, true),
  NEAR_LEFT(IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
  NEAR_UP(IContentLifecycle.LifecycleState.NEAR, -1, 3, true),
  FAR_RIGHT(IContentLifecycle.LifecycleState.FAR, 2, 0, true),
  FAR_DOWN(IContentLifecycle.LifecycleState.FAR, 2, 1, true),
  FAR_LEFT(IContentLifecycle.LifecycleState.FAR, -2, 2, true),
  FAR_UP(IContentLifecycle.LifecycleState.FAR, -2, 3, true);

  private final IContentLifecycle.LifecycleState _initialState;
  /**
   * Enum constants are single shared instances, so this state is seen by every user of a location
   * until reset restores the initial state.
   */
  private IContentLifecycle.LifecycleState _state;
  /* This relates to the distance to the location from the in view location (i.e. The IN_VIEW location has a
   * distance value of 0, the NEAR_RIGHT a distance of 1, etc
   */
  private final int _distanceFromCenter;
  /* Orders the locations that share the same distance from the in view location. */
  private final int _subPriorityWithinWindow;
  private final boolean _enabled;

  private WindowLocation(IContentLifecycle.LifecycleState initialState,
                         int distanceFromCenter,
                         int subPriorityWithinWindow,
                         boolean enabled)
  {
    _initialState = initialState;
    _state = initialState;
    _distanceFromCenter = distanceFromCenter;
    _subPriorityWithinWindow = subPriorityWithinWindow;
    _enabled = enabled;
  }

  public IContentLifecycle.LifecycleState getLifecycleState()
  {
    return _state;
  }

  public void setLifecycleState(IContentLifecycle.LifecycleState state)
  {
    _state = state;
  }

  public int getDistanceFromInView()
  {
    return _distanceFromCenter;
  }

  public int getSubPriorityWithinWindow()
  {
    return _subPriorityWithinWindow;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void reset()
  {
    _state = _initialState;
  }
}
