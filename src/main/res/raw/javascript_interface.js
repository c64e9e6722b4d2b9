// Injected by WebBridge.inject into pages that have window.TaltetroInterface. window.Taltetro
// offers the same calls with functions in place of callback names: each pair of functions is
// stored under one-shot global names, which the app calls back by name.
(function () {
    var bridge = window.TaltetroInterface;
    if (!bridge || window.Taltetro) {
        return;
    }
    var next = 0;

    function callbacks(onSuccess, onError) {
        var id = next++;
        var success = '__taltetroSuccess' + id;
        var error = '__taltetroError' + id;
        function done() {
            delete window[success];
            delete window[error];
        }
        window[success] = function (value) {
            done();
            if (onSuccess) {
                onSuccess(value);
            }
        };
        window[error] = function (message) {
            done();
            if (onError) {
                onError(message);
            }
        };
        return { success: success, error: error };
    }

    function json(value) {
        return typeof value === 'string' ? value : JSON.stringify(value);
    }

    window.Taltetro = {
        getDataItemAsString: function (key, onSuccess, onError) {
            var c = callbacks(onSuccess, onError);
            bridge.getDataItemAsString(key, c.success, c.error);
        },
        getDataItemAsBase64: function (key, onSuccess, onError) {
            var c = callbacks(onSuccess, onError);
            bridge.getDataItemAsBase64(key, c.success, c.error);
        },
        canHandleAction: function (action, onResult) {
            var c = callbacks(onResult, null);
            bridge.canHandleAction(action, c.success);
        },
        handleAction: function (action) {
            bridge.handleAction(json(action));
        },
        getDataObject: function (query, asBase64, onSuccess, onError) {
            var c = callbacks(onSuccess, onError);
            bridge.getDataObject(query, !!asBase64, c.success, c.error);
        },
        postDataObject: function (query, body, asBase64, onSuccess, onError) {
            var c = callbacks(onSuccess, onError);
            bridge.postDataObject(query, json(body), !!asBase64, c.success, c.error);
        },
        resolve: function (binding, content) {
            return bridge.resolve(json(binding), json(content));
        },
        presentLegacyWarning: function () {
            bridge.presentLegacyWarning();
        }
    };
})();
