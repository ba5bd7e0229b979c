// Reports the page's touches to the viewer (DpsWebViewJavascriptInterface.jsEvent) with the
// page's scroll offset, the finger's movement and whether the page used the touch; the viewer
// then decides whether the page or the reader keeps the gesture.
(function (bridge, isApi15) {
    if (!bridge || window._adobedps_event_bridge) return;
    window._adobedps_event_bridge = true;
    var lastX = 0, lastY = 0;
    function report(e) {
        var touch = (e.changedTouches && e.changedTouches[0]) || e;
        var x = Math.round(touch.clientX), y = Math.round(touch.clientY);
        var dx = e.type == 'touchstart' ? 0 : x - lastX;
        var dy = e.type == 'touchstart' ? 0 : y - lastY;
        lastX = x;
        lastY = y;
        var scrollX = Math.round(window.pageXOffset), scrollY = Math.round(window.pageYOffset);
        var consumed = !!(e.defaultPrevented || e._adobedpsConsumed);
        if (isApi15 && e.type == 'touchmove' && !consumed) {
            consumed = bridge.api15CanScroll(scrollX, scrollY, dx, dy);
        }
        bridge.jsEvent(e.type, scrollX, scrollY, dx, dy, consumed);
    }
    ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})(window._adobedps_webview_bridge, VALUE_FROM_JAVA__IS_API_15);
