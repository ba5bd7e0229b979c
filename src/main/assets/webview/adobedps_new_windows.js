// Opens what the page wants in a new window (window.open, links with target="_blank") through
// the viewer (DpsWebViewJavascriptInterface.openInNewWindow).
(function (bridge) {
    if (!bridge || window._adobedps_new_windows) return;
    window._adobedps_new_windows = true;
    function absolute(url) {
        var a = document.createElement('a');
        a.href = url;
        return a.href;
    }
    window.open = function (url) {
        bridge.openInNewWindow(absolute(url));
        return null;
    };
    document.addEventListener('click', function (e) {
        for (var el = e.target; el; el = el.parentNode) {
            if (el.tagName == 'A' && el.target == '_blank' && el.href) {
                e.preventDefault();
                bridge.openInNewWindow(el.href);
                return;
            }
        }
    }, false);
})(window._adobedps_webview_bridge);
