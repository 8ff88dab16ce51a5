package com.rensalix.yelli.activities;

public class AlbumActivity extends BaseFacebookPhotoActivity {

	@Override
	public void getAlbumImage() {
	}

	@Override
	public void getAllUserAlbums() {
	}
}
