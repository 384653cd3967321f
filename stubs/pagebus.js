/*
 * Stand-in for TIBCO PageBus (pagebus.js), which no registry serves: window.PageBus with the calls
 * that PageBusAdapter makes, for exact subject names only.
 */
window.PageBus = (function () {
	var subscriptions = [];
	return {
		/* Returns the handle that unsubscribe takes. */
		subscribe: function (name, scope, callback, subscriberData) {
			var subscription = { name: name, scope: scope, callback: callback, subscriberData: subscriberData };
			subscriptions.push(subscription);
			return subscription;
		},
		/* Calls back each subscription on name, as it stood when publish began. */
		publish: function (name, message) {
			subscriptions.filter(function (s) { return s.name === name; }).forEach(function (s) {
				s.callback.call(s.scope == null ? window : s.scope, name, message, s.subscriberData);
			});
		},
		unsubscribe: function (subscription) {
			subscriptions = subscriptions.filter(function (s) { return s !== subscription; });
		}
	};
})();
