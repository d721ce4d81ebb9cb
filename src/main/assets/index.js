// The app's pages: an image that loads behind a spinner (spin.js), and the gallery thumbnails,
// whose taps reach the app through the objects it gives the page.

function spinner(target) {
	return new Spinner({ lines: 11, length: 8, width: 3, radius: 8, color: '#555' }).spin(target);
}

// Puts the image into the holder, with a spinner until it has loaded.
function showImage(holder, src, className) {
	var spin = spinner(holder);
	var img = new Image();
	img.className = className;
	img.onload = img.onerror = function () {
		spin.stop();
		holder.classList.remove('loading');
	};
	img.src = src;
	holder.appendChild(img);
}

// The page's image: the page's url, shown in #img_container.
function loadingImage() {
	var holder = document.getElementById('img_container');
	if (holder && !holder.querySelector('img')) {
		showImage(holder, url, 'thumb');
	}
}

// A gallery's thumbnail on the galleries page: a tap opens that gallery.
function loadingImageThumbnail(src, id) {
	var holder = document.getElementById(id);
	showImage(holder, src, '');
	holder.onclick = function () {
		injectedObject.buildGallerySelected(String(id));
	};
}

// An image of a gallery: a tap opens the slider at that image.
function loadingImageThumbnailNext(src, id) {
	var holder = document.getElementById(id);
	showImage(holder, src, '');
	holder.onclick = function () {
		displayGallery.buildGallery(String(id));
	};
}
