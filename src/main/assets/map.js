// The properties' map. addAnnotation collects the properties, which the page may give before
// Google Maps has loaded; mapsLoaded, Google Maps' callback, draws them. A marker's tap opens its
// property. On a property's own page (#start_lat and #start_lng) the map shows that property.

var annotations = [];

function addAnnotation(annotation) {
	annotations.push(annotation);
}

function mapsLoaded() {
	var map = new google.maps.Map(document.getElementById('map_canvas'), { zoom: 3, center: new google.maps.LatLng(0, 0) });
	var startLat = document.getElementById('start_lat');
	var startLng = document.getElementById('start_lng');
	if (startLat && startLng) {
		startLat.style.display = startLng.style.display = 'none';
		var start = new google.maps.LatLng(Number(startLat.value), Number(startLng.value));
		new google.maps.Marker({ position: start, map: map });
		map.setCenter(start);
		map.setZoom(15);
		return;
	}
	var bounds = new google.maps.LatLngBounds();
	annotations.forEach(function (annotation) {
		var position = new google.maps.LatLng(Number(annotation.lat), Number(annotation.lng));
		var marker = new google.maps.Marker({ position: position, map: map, title: annotation.title + '\n' + annotation.address });
		marker.addListener('click', function () {
			injectedObject.buildPropertySelected(String(annotation.ident));
		});
		bounds.extend(position);
	});
	if (annotations.length > 0) {
		map.fitBounds(bounds);
	}
}
